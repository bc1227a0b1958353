package com.garnozo.berwaledeen.Tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;

/**
 * E-mail address check, and mails handed to the device's mail apps through a chooser. The send
 * methods touch no view, so they may be called from doInBackground.
 */
public class Emails {

    public boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * to and cc may be empty or ';'-separated lists. progressText titles the chooser.
     */
    public void sendEmail(Activity activity, String to, String cc, String progressText, String subject, String body) {
        send(activity, Intent.EXTRA_EMAIL, to, cc, progressText, subject, body);
    }

    /**
     * Invitations: the recipients, often all the contacts, go in Bcc so that they do not see one
     * another's addresses.
     */
    public void sendByEmail(Activity activity, String to, String cc, String progressText, String subject, String body) {
        send(activity, Intent.EXTRA_BCC, to, cc, progressText, subject, body);
    }

    private void send(Activity activity, String toExtra, String to, String cc, String progressText, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(toExtra, addresses(to));
        intent.putExtra(Intent.EXTRA_CC, addresses(cc));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(intent, progressText));
    }

    private String[] addresses(String list) {
        List<String> addresses = new ArrayList<>();
        for (String address : list.split(";"))
            if (!address.trim().equals(""))
                addresses.add(address.trim());
        return addresses.toArray(new String[0]);
    }
}
