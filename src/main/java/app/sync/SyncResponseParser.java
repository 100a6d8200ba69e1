/*
 * Streams a sync reply with Jackson and turns it into SyncCallback events without holding the
 * whole document in memory. parse reads the top-level fields and passes each entry of the channels
 * array to readChannel. readChannel announces the table, prepares an insert from the column list
 * and feeds each item row to insertRow. A running count of inserted and deleted rows drives
 * progress reports and tells the listener at the end whether anything changed. Any exception, from
 * malformed JSON or from the database, ends the parse with onSyncError instead of onSyncComplete.
 */
package app.sync;

import android.database.sqlite.SQLiteStatement;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class SyncResponseParser {

    private SyncCallback listener;
    private long lastBuildDate = 0;
    /**
     * Expected row total from the count field; progress is reported as a share of this.
     */
    public long total = 0;
    private long processed = 0;
    /**
     * Rows between progress reports, which is total divided by 100; it is 0 when count is below
     * 100 or missing, which turns progress off.
     */
    private long progressStep = 0;
    private String action;

    public SyncResponseParser(SyncCallback listener) {
        this.listener = listener;
    }

    public void parse(InputStream stream) {
        try {
            InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
            JsonParser parser = new JsonFactory().createParser(reader);
            parser.nextToken();
            parser.isExpectedStartObjectToken();

            while (parser.nextToken() != JsonToken.END_OBJECT) {
                String field = parser.getCurrentName();
                switch (field) {
                    case "lastBuildDate":
                        lastBuildDate = parser.nextLongValue(0);
                        break;
                    case "count":
                        total = parser.nextLongValue(0);
                        // E.g. a count of 500 gives a step of 5, so progress is reported at 5, 10
                        // and so on as 1%, 2% and so on.
                        progressStep = total / 100;
                        break;
                    case "action":
                        action = parser.nextTextValue();
                        break;
                    case "channels":
                        parser.nextToken();
                        parser.isExpectedStartArrayToken();
                        while (parser.nextToken() != JsonToken.END_ARRAY) {
                            readChannel(parser);
                        }
                        break;
                    default:
                        parser.skipChildren();
                }
            }
            parser.close();
            // Data counts as changed when at least one row was inserted or deleted.
            listener.onSyncComplete(lastBuildDate, processed > 0, action);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onSyncError(e.getMessage());
        }
    }

    /**
     * Field order matters: title must come before description, and cols before items, because rows
     * are bound with the statement and column list built from cols.
     */
    private void readChannel(JsonParser parser) throws JsonParseException, IOException {
        String tableName = null;
        String field;
        ArrayList<String> cols = new ArrayList<>();
        SQLiteStatement insert = null;
        parser.isExpectedStartObjectToken();

        while (parser.nextToken() != JsonToken.END_OBJECT) {
            field = parser.getCurrentName();
            switch (field) {
                case "title":
                    tableName = parser.nextTextValue();
                    listener.onSectionStart(tableName, null);
                    break;
                case "description":
                    String createSql = parser.nextTextValue();
                    listener.onSectionStart(tableName, createSql);
                    break;
                case "cols":
                    parser.nextToken();
                    parser.isExpectedStartArrayToken();
                    while (parser.nextToken() != JsonToken.END_ARRAY) {
                        cols.add(parser.getText());
                    }
                    insert = listener.prepareInsert(cols);
                    break;
                case "items":
                    parser.nextToken();
                    parser.isExpectedStartArrayToken();
                    while (parser.nextToken() != JsonToken.END_ARRAY) {
                        insertRow(parser, insert, cols);
                    }
                    break;
                case "deleteditems":
                    parser.nextToken();
                    parser.isExpectedStartArrayToken();
                    ArrayList<String> ids = new ArrayList<>();
                    while (parser.nextToken() != JsonToken.END_ARRAY) {
                        ids.add(parser.getText());
                    }
                    listener.onDeleted(ids);
                    // Deletions count toward processed and so toward the changed flag.
                    processed += ids.size();
                    break;
                default:
                    parser.skipChildren();
            }
        }
        // Always runs at the end of a channel, so the listener's current table is reset for each
        // channel.
        listener.onSectionEnd();
    }

    private void insertRow(JsonParser parser, SQLiteStatement insert, ArrayList<String> cols) throws JsonParseException, IOException {
        parser.isExpectedStartArrayToken();
        int col = 0;
        // SQLiteStatement parameters start at 1 and advance only for bound values.
        int field = 1;
        String value;
        int colCount = cols.size();
        // Only values of known, non-null columns are bound; extra values are skipped
        while (parser.nextToken() != JsonToken.END_ARRAY) {
            // E.g. cols [id, name] and row ["7", null, "x"] bind 1="7" and 2="", while the third
            // value is read but skipped.
            if (col < colCount && cols.get(col) != null) {
                value = parser.getValueAsString();
                // JSON null is stored as an empty string.
                if (value == null) value = "";
                insert.bindString(field++, value);
            }
            col++;
        }

        if (insert != null) {
            insert.execute();
            // Bindings are cleared because the same compiled statement is reused for every row of
            // the section.
            insert.clearBindings();
            processed++;
            // Progress goes out only on exact multiples of the step, e.g. 10 processed of a total
            // of 500 reports 2%.
            if (progressStep > 0 && processed % progressStep == 0) {
                int progress = (int) (processed * 100 / total);
                listener.onProgress(progress);
            }
        }
    }
}
