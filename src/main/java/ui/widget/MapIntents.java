package ui.widget;

import android.content.Intent;
import android.net.Uri;

import app.util.EmailValidator;

public abstract class MapIntents {

    public static Intent buildMapIntent(String subject, String stdAdress) {
        if (subject != null)
            subject = subject.replace("(", "").replace(")", "").replace("\r", "").replace("\n", " ");

        String adress;
        // Coordinates need exactly one comma, e.g. "-33.8,151.2"; otherwise the subject is
        // searched.
        if (stdAdress == null || stdAdress.length() == 0 || stdAdress.split(",").length != 2) {
            adress = "geo:0,0?q=" + EmailValidator.encode(subject);
        } else {
            adress = "geo:"+stdAdress+"?z=16";
            adress += "&q="+ EmailValidator.encode((subject != null && subject.length() > 0) ?  stdAdress +"("+ subject +")" : stdAdress);
        }

        return new Intent(Intent.ACTION_VIEW, Uri.parse(adress));
    }
}
