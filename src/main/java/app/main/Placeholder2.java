/*
 * Empty public class that declares no fields, constructors or methods.
 */
package app.main;

public class Placeholder2 {
}
