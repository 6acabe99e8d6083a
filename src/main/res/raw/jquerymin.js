/* The shared pages use no jQuery; this file stands in for jquerymin.js. */
