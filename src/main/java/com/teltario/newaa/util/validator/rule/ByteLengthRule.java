/*
 * Checks a text field against the byte limit in its ByteLength annotation, counting UTF-8 bytes.
 */
package com.teltario.newaa.util.validator.rule;

import com.teltario.newaa.util.validator.annotation.ByteLength;
import com.mobsandgeeks.saripaar.AnnotationRule;

import java.nio.charset.StandardCharsets;

public class ByteLengthRule extends AnnotationRule<ByteLength, String> {

    protected ByteLengthRule(final ByteLength byteLength) {
        super(byteLength);
    }

    @Override
    public boolean isValid(final String text) {
        // Null passes. Bytes are counted, not chars: with max 3, "éa" (3 bytes) passes and "éé" (4
        // bytes) fails.
        return text == null || text.getBytes(StandardCharsets.UTF_8).length <= mRuleAnnotation.max();
    }
}
