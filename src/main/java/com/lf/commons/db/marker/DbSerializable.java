package com.lf.commons.db.marker;

import java.io.Serializable;

/**
 * Marker interface which simply extends {@link java.io.Serializable}.
 */
public interface DbSerializable 
  extends
    Serializable
{ 
}
