package u4;

import v4.g_2;

public class b_2 extends g_2.a_2 {
    public b_2(int start, int end) {
        super(start, end);
    }
}
