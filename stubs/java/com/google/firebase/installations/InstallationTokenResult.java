package com.google.firebase.installations;

// Stands in for Firebase Installations' auth token type, InstallationTokenResult (the result of
// InstallationIdProvider.getToken). Nothing in the project reads a member of it.
public abstract class InstallationTokenResult {
}
