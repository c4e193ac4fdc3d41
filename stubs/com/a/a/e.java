// Stand-in for the obfuscated Facebook Android SDK (com.a.a): `e` is its DialogListener, through
// which a log-in or a dialog reports its end (a() cancelled, a(Bundle) completed, a(c) dialog
// error, a(f) Facebook error).
package com.a.a;

import android.os.Bundle;

public interface e {
	void a();

	void a(Bundle values);

	void a(c error);

	void a(f error);
}
