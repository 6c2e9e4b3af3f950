/*
 * Callback that calls b() on the captured FirebaseAuth only when its d.a() string equals the
 * captured p's a(), ignoring case.
 */
package com.google.firebase.auth;

import com.google.android.gms.internal.fc;

final class FirebaseAuth$4
  implements fc
{
  final FirebaseAuth b;
  final p a;
  
  FirebaseAuth$4(FirebaseAuth auth, p captured)
  {
    b = auth;
    a = captured;
  }
  
  public final void a()
  {
    if (b.d.a().equalsIgnoreCase(a.a())) {
      b.b();
    }
  }
}
