/*
 * Marker type for models in the presenter pattern; it declares no methods.
 */
package com.elnorio.manhuaxiangji.core.mvp;

public interface BaseModel {
}
