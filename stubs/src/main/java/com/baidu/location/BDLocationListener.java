// Stand-in for Baidu location's BDLocationListener (no registry serves Baidu location): told of
// each fix. LocationClient here never reports one.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
