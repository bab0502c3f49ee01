// Replacement for the app's API server, which can't be had here. On this machine's loopback it serves
// GET /api/countries, POST /api/clients/config/get?country_id=N (an unknown id is a 404) and the
// flag images, all read from a data file (countries.json beside this file) and the files beside it.
package evtador.appnew.stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

class ApiServer(port: Int, private val dataFile: File) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val countries = dataFile.reader().use { JsonParser.parseReader(it) }.asJsonObject.getAsJsonArray("countries")
        when ("${exchange.requestMethod} $path") {
            "GET /api/countries" -> {
                countries.forEach { it.asJsonObject.remove("client") }
                reply(exchange, 200, JsonObject().apply { add("countries", countries) }.toString().toByteArray())
            }
            "POST /api/clients/config/get" -> {
                val id = exchange.requestURI.query.orEmpty().split('&')
                    .firstOrNull { it.startsWith("country_id=") }?.substringAfter('=')?.toIntOrNull()
                val client = countries.map { it.asJsonObject }.firstOrNull { it["id"].asInt == id }?.get("client")
                if (client == null) reply(exchange, 404, "unknown country".toByteArray())
                else reply(exchange, 200, JsonObject().apply { addProperty("status", "ok"); add("client", client) }.toString().toByteArray())
            }
            else -> {
                val dir = dataFile.absoluteFile.parentFile
                val file = File(dir, path).normalize()
                if (exchange.requestMethod == "GET" && file.isFile && file.startsWith(dir)) reply(exchange, 200, file.readBytes())
                else reply(exchange, 404, "not found".toByteArray())
            }
        }
    }

    private fun reply(exchange: HttpExchange, code: Int, body: ByteArray) {
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.write(body)
    }
}

/** Arguments: the port, then the data file (stubs/server/countries.json when left out). */
fun main(args: Array<String>) {
    ApiServer(args[0].toInt(), File(args.getOrElse(1) { "stubs/server/countries.json" }))
    println("API server on http://127.0.0.1:${args[0]}/")
}
