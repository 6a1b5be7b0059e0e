/*
 * Empty package-private class with no members or behavior.
 */
package com.motorola.audiomonitor.utils;

class Placeholder {
}
