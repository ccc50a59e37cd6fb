/**
 * Exports the annotation package and opens it for reflection at run time.
 */
module com.fasterxml.jackson.annotation {
    exports com.fasterxml.jackson.annotation;
    opens com.fasterxml.jackson.annotation;
}
