// Stand-in for the Tealium library (com.tealium:library is not on Maven Central): the base type of the library's listeners.
package com.tealium.internal.listeners;

public interface MainListener {
}
