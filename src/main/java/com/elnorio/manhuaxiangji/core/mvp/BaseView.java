/*
 * Marker type that screens implement so a presenter can hold them as its view.
 */
package com.elnorio.manhuaxiangji.core.mvp;

public interface BaseView {
}
