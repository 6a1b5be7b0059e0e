/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.motorola.audiomonitor.discovery;

public class DiscoveryUtils
{

}
