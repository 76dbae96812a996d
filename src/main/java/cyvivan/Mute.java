/*
 * Binds a mute element with its required start and duration, both read as Rational.
 */
package cyvivan;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "mute")
public class Mute {

    @Attribute(name = "start")
    private Rational start;

    @Attribute(name = "duration")
    private Rational duration;
}
