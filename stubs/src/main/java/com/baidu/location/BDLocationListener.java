// Stand-in for Baidu location's BDLocationListener (no registry serves Baidu location): told of
// each fix that LocationClient reports.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
