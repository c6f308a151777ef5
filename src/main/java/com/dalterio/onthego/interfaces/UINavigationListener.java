/*
 * Empty interface that declares no methods, so implementing it adds no behaviour.
 */
package com.dalterio.onthego.interfaces;

public interface UINavigationListener {
}
