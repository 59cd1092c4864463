package com.teltario.newaa.scanbarcode;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.home.MainActivity;

/** Opens a screen from the home grid, as a signed-in user does. */
public final class Home {
    private Home() {
    }

    /** Taps the grid entry with that label and returns the intent that starts the target. */
    public static Intent open(String label, Class<?> target) {
        MainActivity home = Harness.start(MainActivity.class);
        RecyclerView grid = home.findViewById(R.id.rv_menu);
        Harness.waitUntil(label + " on the home grid", () -> entry(grid, label) != null);
        while (Harness.nextStarted() != null) {
            // what the home screen started by itself
        }
        entry(grid, label).performClick();
        Intent intent;
        do {
            intent = Harness.nextStarted();
        } while (intent != null && !target.getName().equals(intent.getComponent().getClassName()));
        assertNotNull(label + " opens " + target.getSimpleName(), intent);
        return intent;
    }

    private static View entry(RecyclerView grid, String label) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.name);
            if (name != null && label.contentEquals(name.getText())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }
}
