/*
 * An empty class: it declares no fields, constructors or methods.
 */
package com.music.hero;

public class Variable {
}
