package u4;

import org.apache.hc.core5.util.Tokenizer;

public class b_2 extends Tokenizer.Cursor {
    public b_2(int start, int end) {
        super(start, end);
    }
}
