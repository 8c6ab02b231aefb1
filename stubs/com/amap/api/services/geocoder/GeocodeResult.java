// Stand-in for the AMap search SDK (com.amap.api.services): a forward geocode answer (the app asks
// for none; it only appears in the listener it implements).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
