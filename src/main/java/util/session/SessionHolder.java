/*
 * Two public fields pairing a SubstituteLogger with an argument array.
 */
package util.session;

public final class SessionHolder {

    public org.slf4j.helpers.SubstituteLogger logger;

    public Object[] args;

}
