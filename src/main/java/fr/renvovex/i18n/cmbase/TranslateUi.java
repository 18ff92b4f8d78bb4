package fr.renvovex.i18n.cmbase;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Control;

/** Translate module for the JavaFX user interface
 *
 *
 */

public class TranslateUi{

    /**
     * Getters probed on every node, in this order; each needs a matching single-String setter for
     * the translation to be applied.
     */
    private static String [] methods ={"getText","getFloatText", "getPromptText"};
    public static String translationMethodName="translate";
    /**
     * Not synchronized and holds node references strongly, so nodes stay reachable for the
     * lifetime of the class.
     */
    private static final HashMap<Node, HashMap<String, String>  > cacheTranslatedNodes=new HashMap<>();

    /**
     * Collect all text to translate
     * @param a_parentNode
     *          Le parent du composant UI à traduire
     * @return Liste of text to translate
     */
    public static HashMap<String, String> uiToTranslate (Parent a_parentNode){
        final HashMap<String, String> l_textToTranslate = new HashMap<>( );
        final ArrayList<Node> l_node = getAllChildNode( a_parentNode );
        final HashMap<Node, HashMap<String, String>> l_componentToTranslate=getChildNodeToTranslate( l_node );
        for(final Map.Entry<Node, HashMap<String, String>> l_textEntry: l_componentToTranslate.entrySet()){
            for(final Map.Entry<String, String> nodeEntry:l_textEntry.getValue().entrySet()){
                // putIfAbsent keeps the first text found for a key; iteration order of the HashMap
                // decides which one wins on collisions.
                l_textToTranslate.putIfAbsent( getkey( a_parentNode, l_textEntry.getKey(), nodeEntry.getKey(), nodeEntry.getValue() ), nodeEntry.getValue() );
            }
        }
        return l_textToTranslate;
    }

    /**
     * Translate all text
     *
     * @param a_parentNode
     *            Le parent du composant UI à traduire
     * @param a_classToExtract
     *            Class de la traduction
     */
    public static void translateUi (Parent a_parentNode, String a_classToExtract){
        setTextToAllComponent( a_parentNode, a_classToExtract );
    }



    /** return structured key to translate
     *
     * @param a_parent The parent node
     * @param a_node The current node
     * @param a_methodName The current tag (Method Name)
     * @param a_text The text to translate (without the leading "_")
     * @return the key to translate
     */
    private static String getkey(Parent a_parent, Node a_node, String a_methodName, String a_text){
        // Key layout is "parentId|nodeId|getter"; a node without an id is keyed by its text, so
        // nodes without ids under one parent keep their own texts.
        String l_key = (a_parent == null) ? "" : a_parent.getId();
        l_key+="|";
        l_key+=(a_node == null) ? "" : (a_node.getId() == null ? a_text : a_node.getId());
        l_key+="|";
        l_key += a_methodName == null ? "" : a_methodName;
        return l_key;
    }

    /**
     * Liste de node traduit et la liste de string a traduire
     * @param a_node
     *            Liste de node à traéduire
     * @return liste de node -> texte à traduire
     */
    private static HashMap<Node, HashMap<String, String>> getChildNodeToTranslate(ArrayList<Node> a_node){
        final HashMap<Node, HashMap<String, String>> l_nodeToTranslated = new HashMap<>( );
        for(final Node l_currentNode:a_node ){
            // The same node may appear only once in the result; cached entries are reused without
            // calling the getters again.
            if(!l_nodeToTranslated.containsKey( l_currentNode )){
                if(cacheTranslatedNodes.containsKey(l_currentNode)){
                    l_nodeToTranslated.put( l_currentNode, cacheTranslatedNodes.get( l_currentNode ) );
                }
                else {
                    final HashMap<String, String> l_textToTranslate = getTranslateForMethod( l_currentNode );
                    if (l_textToTranslate.size() > 0) {
                        l_nodeToTranslated.put(l_currentNode, l_textToTranslate);
                    }
                }
            }
        }
        return l_nodeToTranslated;
    }

    /**
     * Rechercher récursive des composant à traduir
     *
     * @param a_node
     *            le parent
     * @return les composant à traduire
     */
    private static ArrayList<Node> getAllChildNode ( final Parent a_node ) {
        final ArrayList<Node> l_nodes = new ArrayList<>( );
        // Depth-first walk: a Control is added before its own children, and Controls that are also
        // Parents, such as a ScrollPane, are descended into as well.
        for( final Node l_currentNode : a_node.getChildrenUnmodifiable() ) {
            if( l_currentNode instanceof Control ) {
                l_nodes.add( l_currentNode );
            }
            if( l_currentNode instanceof Parent ) {
                l_nodes.addAll( getAllChildNode( (Parent) l_currentNode ) );
            }
        }
        return l_nodes;
    }

    /**
     * get translation from cash mag lib dynamically
     *
     * @param a_parentNode
     *            parent node
     * @param a_classToExtract
     *            Class to extract traduction
     *
     */
    private static void setTextToAllComponent ( final Parent a_parentNode, final String a_classToExtract ) {
        final HashMap<Node, HashMap<String, String>> l_componentToTranslate=getChildNodeToTranslate( getAllChildNode( a_parentNode ) );

        for( final Map.Entry<Node, HashMap<String, String>> l_nodeTextToTranslate : l_componentToTranslate.entrySet()) {
            setTranslateForMethod( a_parentNode, a_classToExtract, l_nodeTextToTranslate );

        }
    }

    /**

     * Set translate for all method
     * @param a_parentNode
     * @param a_classToExtract
     * @param l_nodeTextToTranslate
     */
    private static void setTranslateForMethod(Parent a_parentNode, String a_classToExtract, Map.Entry<Node, HashMap<String, String>> l_nodeTextToTranslate) {
        final HashMap<String, String> l_getText = l_nodeTextToTranslate.getValue();
        for(final String l_method:methods){
            if( l_getText.containsKey( l_method  ) ){
                final Node l_node = l_nodeTextToTranslate.getKey();
                final Class<?> l_class = l_node.getClass();
                try {
                    // Setter name comes from the getter by swapping its first "g" for "s", e.g.
                    // getPromptText becomes setPromptText; a node without that setter is skipped
                    // through NoSuchMethodException.
                    final Method l_setMethod = l_class.getMethod( l_method.replaceFirst( "g", "s" ), String.class );
                    if( l_setMethod != null ) {
                        final Class<?> l_i18nClass = Class.forName( a_classToExtract );
                        if( l_i18nClass != null ) {
                            final Method l_i18nMethod = l_i18nClass.getMethod( translationMethodName,
                                    String.class, String.class );
                            // The generated translate method receives the "parentId|nodeId|getter"
                            // key and the stripped text, and returns the default text when the key
                            // is unknown.
                            final Object l_methodInvoke = l_i18nMethod.invoke( null, getkey( a_parentNode, l_node, l_method, l_getText.get( l_method ) ), l_getText
                                    .get( l_method ) );
                            l_setMethod.invoke( l_node, l_methodInvoke.toString() );
                        }
                    }
                }catch( final NoSuchMethodException l_je ) {
                    //We'll always get an exception because we browse through a table of methods. It is therefore futile to log.
                }catch( final Exception l_e ) {
                    l_e.printStackTrace();
                }
            }
        }
    }

    /**
     * Extract the method to be translated from a node!
     * @param node the node to inspect
     * @return getter name -> text to translate (without the leading "_")
     */
    private static HashMap<String, String> getTranslateForMethod(Node node) {
        final HashMap<String, String> l_translatableFor = new HashMap<>();
        for(final String l_method:methods){
            String l_methodResult="";
            final Class<?> l_class = node.getClass();
            try {
                final Method l_toTranslateMethod = l_class.getMethod( l_method );
                if( l_toTranslateMethod != null ) {
                    final Object l_executeMethodObject = l_toTranslateMethod.invoke( node );
                    if( l_executeMethodObject != null ) {
                        l_methodResult = l_executeMethodObject.toString();
                    }
                    // Only texts starting with "_" are treated as translatable; "_Save" is stored
                    // as "Save", and any other text is left untouched.
                    if( l_methodResult.startsWith( "_" ) ) {
                        l_translatableFor.put( l_method, l_methodResult.substring( 1 ) );
                    }
                }
            }catch( final NoSuchMethodException l_je ) {
                //We'll always get an exception because we browse through a table of methods. It is therefore futile to log.
            }catch( final Exception l_e ) {
                l_e.printStackTrace();
            }
        }
        // Caches the first result per node, so later text changes on that node are not re-read;
        // nodes with nothing to translate are never cached and are inspected again on every pass.
        if( l_translatableFor .size()>0 && !cacheTranslatedNodes .containsKey( node )){
            cacheTranslatedNodes.put(node,l_translatableFor);
        }
        return l_translatableFor;
    }

}
