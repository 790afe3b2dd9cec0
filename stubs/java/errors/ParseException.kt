// Stand-in for the RuStore billing SDK, which no registry serves: a store answer that could not be
// read (rustore.billing.model.UnavailableResult).
package errors

class ParseException(message: String?) : Exception(message)
