/*
 * Computes the distance in metres between two latitude/longitude points given in degrees on the
 * WGS-84 ellipsoid by Vincenty's inverse method, iterating the longitude on the auxiliary sphere
 * until it settles and then applying the series correction; it returns 0 for coincident points and
 * when the iteration fails to settle.
 */
package com.teltario.newaa.util;

public final class Distance {
    /**
     * Vincenty 公式
     * 使用 WGS-84 定義的地球半徑進行計算
     * 迭代 100 次後收斂所有算法，或者返回 0
     */
    public static double getDistanceByVincenty(double lat1, double lng1, double lat2, double lng2) {
        double a = 6378137, b = 6356752.314245, f = 1 / 298.257223563; // WGS 84
        double L = Math.toRadians(lng2 - lng1);
        // Reduced latitudes on the auxiliary sphere.
        double U1 = Math.atan((1 - f) * Math.tan(Math.toRadians(lat1)));
        double U2 = Math.atan((1 - f) * Math.tan(Math.toRadians(lat2)));
        double sinU1 = Math.sin(U1), cosU1 = Math.cos(U1);
        double sinU2 = Math.sin(U2), cosU2 = Math.cos(U2);

        double lambda = L, lambdaP, iterationLimit = 100;
        double cosSqalpha, sinSigma, cosSigma, sigma, sinlambda, coslambda, sinAlpha, cos2SigmaM;
        do {
            sinlambda = Math.sin(lambda);
            coslambda = Math.cos(lambda);
            sinSigma =
                    Math.sqrt((cosU2 * sinlambda) * (cosU2 * sinlambda)
                            + (cosU1 * sinU2 - sinU1 * cosU2 * coslambda)
                            * (cosU1 * sinU2 - sinU1 * cosU2 * coslambda));
            // Zero here means the points coincide; returning early also avoids dividing by
            // sinSigma below.
            if (sinSigma == 0)
                return 0;
            cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * coslambda;
            sigma = Math.atan2(sinSigma, cosSigma);
            sinAlpha = cosU1 * cosU2 * sinlambda / sinSigma;
            cosSqalpha = 1 - sinAlpha * sinAlpha;
            // cosSqalpha is 0 for a line along the equator, so the term is set to 0 rather than
            // dividing by it.
            cos2SigmaM = (cosSqalpha == 0) ? 0 : (cosSigma - 2 * sinU1 * sinU2 / cosSqalpha);
            double C = (f / 16) * cosSqalpha * (4 + f * (4 - 3 * cosSqalpha));
            lambdaP = lambda;
            lambda = L + (1 - C) * f * sinAlpha * (sigma + C * sinSigma * (cos2SigmaM + C * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)));
        } while (Math.abs(lambda - lambdaP) > 1e-12 && --iterationLimit > 0);

        if (iterationLimit == 0)
            return 0;

        double uSq = cosSqalpha * (a * a - b * b) / (b * b);
        double A = 1 + (uSq / 16384) * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
        double B = (uSq / 1024) * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));
        double deltaSigma = B * sinSigma * (cos2SigmaM + (B / 4) * (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM) - (B / 6) * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2SigmaM * cos2SigmaM)));
        return b * A * (sigma - deltaSigma);
    }
}
