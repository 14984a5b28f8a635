// Stand-in for the ad/offer-wall SDK's points callback (the SDK's own spelling kept): PointHelper
// answers here.
package com.nono;

public interface UpdatePointsLinstener {

	void getUpdatePoints(String message, int points);

	void getUpdatePointsFailed(String message);
}
