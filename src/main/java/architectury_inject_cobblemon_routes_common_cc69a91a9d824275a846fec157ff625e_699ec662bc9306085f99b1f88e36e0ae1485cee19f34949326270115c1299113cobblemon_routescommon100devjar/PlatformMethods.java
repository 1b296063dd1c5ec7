/*
 * Names the current platform as a constant: getCurrentTarget always returns "neoforge".
 */
package architectury_inject_cobblemon_routes_common_cc69a91a9d824275a846fec157ff625e_699ec662bc9306085f99b1f88e36e0ae1485cee19f34949326270115c1299113cobblemon_routescommon100devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() { return "neoforge"; }
}
