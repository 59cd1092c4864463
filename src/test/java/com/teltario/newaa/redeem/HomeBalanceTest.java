package com.teltario.newaa.redeem;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.home.MainActivity;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;

import standin.State;

/** Job: the home screen's balance tile shows the available points. */
@RunWith(AppTestRunner.class)
public class HomeBalanceTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
    }

    @Test
    public void homeShowsAvailablePoints() {
        MainActivity a = Harness.start(MainActivity.class);
        TextView balance = a.findViewById(R.id.tv_available_point);
        Harness.waitUntil("balance", () -> "1,950".equals(balance.getText().toString()));
    }
}
