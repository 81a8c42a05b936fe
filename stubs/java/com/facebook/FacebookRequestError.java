// Stand-in for the Facebook SDK's FacebookRequestError (the SDK can't be reached): the error a
// request reports; FacebookImpl.handleAuthError only takes it.
package com.facebook;

public class FacebookRequestError {
}
