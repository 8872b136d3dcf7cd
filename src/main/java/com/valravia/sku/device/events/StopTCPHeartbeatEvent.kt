/*
 * Event carrying the IP of the device whose TCP heartbeat should stop.
 */
package com.valravia.sku.device.events

class StopTCPHeartbeatEvent(val ip: String)
