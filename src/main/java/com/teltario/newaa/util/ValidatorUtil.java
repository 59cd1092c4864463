/*
 * Extends the Saripaar Validator so it also checks the SocialId and ByteLength annotations and
 * shows each error on the TextInputLayout two levels above the field. On success it calls the
 * given listener. On failure it sets each field's message and focuses the first failed field. When
 * a field passes, its error is cleared.
 */
package com.teltario.newaa.util;

import android.content.Context;
import android.view.View;

import com.teltario.newaa.util.validator.annotation.ByteLength;
import com.teltario.newaa.util.validator.annotation.SocialId;
import com.google.android.material.textfield.TextInputLayout;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;

import java.util.List;

public class ValidatorUtil extends Validator {
    private final Context mContext;

    public interface OnSetValidationListener {
        void onValidationSucceeded();
    }

    public ValidatorUtil(Context context) {
        // The context must implement OnSetValidationListener, or this cast throws
        // ClassCastException.
        this(context, (OnSetValidationListener) context);
    }

    public ValidatorUtil(Context context, OnSetValidationListener listener) {
        super(context);

        mContext = context;

        registerAnnotation(SocialId.class);
        registerAnnotation(ByteLength.class);
        super.setValidationListener(new ValidationListener() {
            @Override
            public void onValidationSucceeded() {
                listener.onValidationSucceeded();
            }

            @Override
            public void onValidationFailed(List<ValidationError> errors) {
                for(ValidationError e : errors) {
                    View view = e.getView();
                    String message = e.getCollatedErrorMessage(mContext);

                    // A field without this wrapper shows no message, but it can still receive
                    // focus below.
                    if(view.getParent().getParent() instanceof TextInputLayout) {
                        ((TextInputLayout) view.getParent().getParent()).setError(message);
                    }
                }
                errors.get(0).getView().requestFocus();
            }
        });
        super.setViewValidatedAction(view -> {
            Object parent = view.getParent().getParent();

            if(parent instanceof TextInputLayout) {
                TextInputLayout viewGroup = (TextInputLayout) parent;
                viewGroup.setError(null);
                // Disabling the error also removes the space the error line took.
                viewGroup.setErrorEnabled(false);
            }
        });
    }

    @Override
    public void setValidationListener(ValidationListener validationListener) {
        // Calling this replaces the listener set in the constructor, so errors no longer appear on
        // the TextInputLayout.
        super.setValidationListener(validationListener);
    }

    @Override
    public void setViewValidatedAction(ViewValidatedAction action) {
        super.setViewValidatedAction(action);
    }
}
