// Stand-in for AMap's search SDK (com.amap.api:search): a forward-geocoding result (the app never asks for one).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
