// Stand-in for an obfuscated library (a.a.a.a_2) that cannot be identified. It does nothing.
package a.a.a;

import android.content.Context;

public class a_2 {

    public static void a(Context context) {
    }
}
