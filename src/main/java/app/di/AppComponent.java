/*
 * Declares an interface with no members; AppComponentImpl.Builder.build returns this type.
 */
package app.di;

public interface AppComponent {
}
