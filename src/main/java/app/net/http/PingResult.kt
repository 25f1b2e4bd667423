package app.net.http

class PingResult(val code: Int, val subCode: Int, val message: String, val data: String)
