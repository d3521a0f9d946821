// Stand-in for Firebase Authentication's AuthResult: the result type of signInAnonymously, which
// the code never reads.
package com.google.firebase.auth;

public interface AuthResult {
}
