package fr.selranor.generator.model;

/**
 * Holds the name, return type, source line and server-side name of one method.
 */
public class MethodDefinition {

    // The name of the method
    private final String name;

    // The type to return
    private final String returnType;

    // The original line to the method
    private final String originalLine;

    // The name of the method on the server
    private final String methodNameOnServer;



    // Constructor
    public MethodDefinition(String name, String returnType, String originalLine, String methodNameOnServer) {
        this.name = name;
        this.returnType = returnType;
        this.originalLine = originalLine;
        this.methodNameOnServer = methodNameOnServer;
    }

    public String getName() {
        return name;
    }

    public String getReturnType() {
        return returnType;
    }

    public String getOriginalLine() {
        return originalLine;
    }

    public String getMethodNameOnServer() {
        return methodNameOnServer;
    }
}
