// Stand-in for Realm's io.realm.internal.IOException (a RuntimeException, not a java.io.IOException).
package io.realm.internal;

public class IOException extends RuntimeException {
}
