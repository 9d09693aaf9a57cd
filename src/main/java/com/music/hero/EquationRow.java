package com.music.hero;

/**
 * Empty class that declares no fields or methods.
 */
public class EquationRow {
}
