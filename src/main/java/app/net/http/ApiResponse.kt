/*
 * Holds one backend answer's code, subCode, message and data, fixed once built.
 */
package app.net.http

class ApiResponse(val code: Int, val subCode: Int, val message: String, val data: String)
