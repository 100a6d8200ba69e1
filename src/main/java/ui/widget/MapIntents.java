/*
 * Builds a geo: VIEW intent that opens a map at a coordinate pair or, without one, searches for
 * the subject.
 */
package ui.widget;

import android.content.Intent;
import android.net.Uri;

import app.util.EmailValidator;

public abstract class MapIntents {

    public static Intent buildMapIntent(String subject, String location) {
        // Parentheses are removed because the query wraps the label in them, and line breaks are
        // removed or made spaces so the label stays on one line.
        if (subject != null)
            subject = subject.replace("(", "").replace(")", "").replace("\r", "").replace("\n", " ");

        String uri;
        // A location counts as coordinates only when splitting on commas gives exactly two parts,
        // for example "52.1,4.3"; otherwise the subject alone is searched from geo:0,0.
        if (location == null || location.length() == 0 || location.split(",").length != 2) {
            uri = "geo:0,0?q=" + EmailValidator.encode(subject);
        } else {
            uri = "geo:"+location+"?z=16";
            // With subject "Office (main)" this gives geo:52.1,4.3?z=16 plus q set to the encoded
            // form of "52.1,4.3(Office main)"; an empty subject leaves just the coordinates.
            uri += "&q="+ EmailValidator.encode((subject != null && subject.length() > 0) ?  location +"("+ subject +")" : location);
        }

        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }
}
