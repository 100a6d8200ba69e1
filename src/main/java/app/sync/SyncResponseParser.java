package app.sync;

import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import e0.c_2;
import e0.f_2;
import e0.g_2;
import e0.j_2;
import g0.b_2;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class SyncResponseParser {

    private SyncCallback listener;
    private long lastBuildDate = 0;
    public long total = 0;
    private long processed = 0;
    private long progressStep = 0;
    private String action;

    public SyncResponseParser(SyncCallback listener) {
        this.listener = listener;
    }

    public void parse(InputStream stream) {
        try {
            InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
            g_2 parser = new c_2().j(reader);
            parser.G();
            parser.A();

            while (parser.G() != j_2.END_OBJECT) {
                String field = parser.r();
                switch (field) {
                    case "lastBuildDate":
                        lastBuildDate = parser.B(0);
                        break;
                    case "count":
                        total = parser.B(0);
                        progressStep = total / 100;
                        break;
                    case "action":
                        action = parser.D();
                        break;
                    case "channels":
                        parser.G();
                        parser.y();
                        while (parser.G() != j_2.END_ARRAY) {
                            readChannel(parser);
                        }
                        break;
                    default:
                        parser.H();
                }
            }
            parser.close();
            listener.onSyncComplete(lastBuildDate, processed > 0, action);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onSyncError(e.getMessage());
        }
    }

    private void readChannel(g_2 parser) throws f_2, b_2 {
        String tableName = null;
        String field;
        ArrayList<String> cols = new ArrayList<>();
        SQLiteStatement insert = null;
        parser.A();

        while (parser.G() != j_2.END_OBJECT) {
            field = parser.r();
            switch (field) {
                case "title":
                    tableName = parser.D();
                    listener.onSectionStart(tableName, null);
                    break;
                case "description":
                    String createSql = parser.D();
                    listener.onSectionStart(tableName, createSql);
                    break;
                case "cols":
                    parser.G();
                    parser.y();
                    while (parser.G() != j_2.END_ARRAY) {
                        cols.add(parser.s());
                    }
                    insert = listener.prepareInsert(cols);
                    break;
                case "items":
                    parser.G();
                    parser.y();
                    while (parser.G() != j_2.END_ARRAY) {
                        insertRow(parser, insert, cols);
                    }
                    break;
                case "deleteditems":
                    parser.G();
                    parser.y();
                    ArrayList<String> ids = new ArrayList<>();
                    while (parser.G() != j_2.END_ARRAY) {
                        ids.add(parser.s());
                    }
                    listener.onDeleted(ids);
                    processed += ids.size();
                    break;
                default:
                    parser.H();
            }
        }
        listener.onSectionEnd();
    }

    private void insertRow(g_2 parser, SQLiteStatement insert, ArrayList<String> cols) throws f_2, b_2 {
        parser.y();
        int col = 0;
        int field = 1;
        String value;
        int colCount = cols.size();
        // Only values of known, non-null columns are bound; extra values are skipped
        while (parser.G() != j_2.END_ARRAY) {
            if (col < colCount && cols.get(col) != null) {
                value = parser.t();
                if (value == null) value = "";
                insert.bindString(field++, value);
                if ("id".equals(cols.get(col))) {

                }
            }
            col++;
        }

        if (insert != null) {
            try {
                insert.execute();
            } catch(SQLiteException ex){
                ex.getMessage();
            }
            insert.clearBindings();
            processed++;
            if (progressStep > 0 && processed % progressStep == 0) {
                int progress = (int) (processed * 100 / total);
                listener.onProgress(progress);
            }
        }
    }
}
