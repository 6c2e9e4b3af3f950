/*
 * Token callback that passes each GetTokenResponse and its target p to the captured FirebaseAuth's
 * a method, always with true as the third argument.
 */
package com.google.firebase.auth;

import android.support.annotation.x;
import com.google.android.gms.internal.eu;
import com.google.firebase.auth.api.model.GetTokenResponse;

final class FirebaseAuth$3
  implements eu
{
  final FirebaseAuth a;
  
  FirebaseAuth$3(FirebaseAuth auth)
  {
    a = auth;
  }
  
  public final void a(@x GetTokenResponse paramGetTokenResponse, @x p target)
  {
    a.a(target, paramGetTokenResponse, true);
  }
}
