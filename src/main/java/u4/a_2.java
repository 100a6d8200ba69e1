package u4;

import java.io.Serializable;
import java.util.Objects;

import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.util.Args;
import org.apache.hc.core5.util.LangUtils;
import org.apache.hc.core5.util.TextUtils;

public class a_2 implements NameValuePair, Serializable{
    private final String d;
    private final String e;

    public a_2(String name, String value) {
        this.d = (String) Args.notNull(name, "Name");
        this.e = value;
    }

    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o instanceof a_2) {
            a_2 that = (a_2)o;
            return this.d.equalsIgnoreCase(that.d) && Objects.equals(this.e, that.e);
        } else {
            return false;
        }
    }

    public String getName() {
        return this.d;
    }

    public String getValue() {
        return this.e;
    }

    public int hashCode() {
        return LangUtils.hashCode(LangUtils.hashCode(17, TextUtils.toLowerCase(this.d)), this.e);
    }

    public String toString() {
        return this.e == null?this.d:(new StringBuilder("=")).insert(0, this.d).append(this.e).toString();
    }
}
