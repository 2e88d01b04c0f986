/*
 * Shows the terms layout with a toolbar and an accept button. The accepted flag read from
 * UserModel decides whether the button is shown. Tapping the button stores the flag and navigates
 * to the home section.
 */
package com.sydador.infoneige.laval.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sydador.infoneige.laval.R;
import com.sydador.infoneige.laval.model.UserModel;
import com.sydador.infoneige.laval.utilities.NavigationUtils;

/**
 * Shows the terms of use. Until they are accepted, accepting records it and goes on to the map;
 * once accepted, the screen only shows them.
 */
public class TermsAndAgreementsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_agreements);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Button acceptButton = findViewById(R.id.terms_accept_button);
        // Hiding the button is what makes the screen read-only once the terms are accepted. The
        // listener below is still attached, but a view that is gone cannot be tapped.
        if (UserModel.getAcceptTermsAndAgreement(this)) {
            acceptButton.setVisibility(View.GONE);
        }
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is stored before navigating, so the next screen already sees the terms
                // as accepted.
                UserModel.setAcceptTermsAndAgreement(TermsAndAgreementsActivity.this);
                NavigationUtils.navigateTo(TermsAndAgreementsActivity.this, NavigationUtils.Section.HOME, false);
            }
        });
    }
}
