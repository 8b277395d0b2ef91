/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.evvinex.caredroid.careapp.ui.modules.todos;

class TodosFragmentClosure {}
