// Stand-in for Firebase Realtime Database's @IgnoreExtraProperties (com.google.firebase:firebase-database):
// properties in the tree that the class lacks are skipped when mapping (the mapping here always skips them).
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
