/*
 * Runnable that stores a FirebaseAuth and a captured g object for a later run call.
 */
package com.google.firebase.auth;

final class FirebaseAuth$1
  implements Runnable
{
  final FirebaseAuth b;
  final g a;
  
  FirebaseAuth$1(FirebaseAuth auth, g captured)
  {
    b = auth;
    a = captured;
  }
  
  public final void run() {}
}
