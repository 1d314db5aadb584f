/*
 * Reads the typed phone number, refuses an empty one with a toast and otherwise opens the
 * messaging app's send link for it through a view intent.
 */
package com.alvalix.saveitwm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/** Direct chat: opens a chat with the typed phone number in the messaging app, through a link. */
public class OPINW_MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opinw_main);

        EditText phoneNumber = findViewById(R.id.phoneNumber);
        findViewById(R.id.openChat).setOnClickListener(v -> {
            String number = phoneNumber.getText().toString().trim();
            if (number.isEmpty()) {
                Toast.makeText(this, "Please enter a phone number", Toast.LENGTH_SHORT).show();
            } else {
                // Uri.encode escapes characters such as a plus sign or inner spaces, so the number
                // stays a single query parameter.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + Uri.encode(number))));
            }
        });
    }
}
