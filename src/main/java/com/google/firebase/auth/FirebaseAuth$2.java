/*
 * Runnable that stores a FirebaseAuth and a captured p; when run, it calls h on that
 * FirebaseAuth's a field.
 */
package com.google.firebase.auth;

final class FirebaseAuth$2
  implements Runnable
{
  final FirebaseAuth b;
  final p a;
  
  FirebaseAuth$2(FirebaseAuth auth, p captured)
  {
    b = auth;
    a = captured;
  }
  
  public final void run()
  {
    b.a.h();
    for (Object localObject : b.b_3) {}
  }
}
