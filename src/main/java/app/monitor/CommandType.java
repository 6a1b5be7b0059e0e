/*
 * Package-private set of three kinds: command, parameter, or invalid.
 */
package app.monitor;

enum CommandType {
	COMMAND,
	PARAMETER,
	INVALID
}
