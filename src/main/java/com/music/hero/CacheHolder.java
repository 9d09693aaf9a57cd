/*
 * Holds two ObjectPool instances created with capacity 256 and a 32-entry Variable array.
 */
package com.music.hero;

public class CacheHolder {
  public ObjectPool<EquationRow> primaryCache = new ObjectPool<>(256);
  public ObjectPool<Variable> secondaryCache = new ObjectPool<>(256);
  public Variable[] slots = new Variable[32];
}
