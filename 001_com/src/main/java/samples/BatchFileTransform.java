/*
 * Runs one project over many input files through FileTransform.runTransform, making one call per
 * file with command-style arguments and writing each result into a single directory. main splits
 * the command line into project, inputs and result directory, times the batch and reports how many
 * transforms returned 0. run adds up nonzero return codes, and an instance keeps its success count
 * across calls.
 */
package samples;

import com.selverix.transform.util.FileTransform;

import java.io.File;

/**
 * BatchFileTransform runs a series of transformations of one project over a
 * list of input files and writes each result into the result directory.
 */
public class BatchFileTransform {

    /**
     * Counts transforms that returned 0; it is never reset, so it grows across repeated run calls
     * on one instance.
     */
    private int transformCount = 0;
    
    /**
     * @param project The MagicGate transform project file name.
     * @param inputArray A string array of input file names.
     * @param resultDir The directory the results are written to.
     */
    public int run(String project, String[] inputArray, String resultDir) {
        int rc = 0;
        FileTransform ft = new FileTransform();
        
        File outputDir = new File(resultDir);
        // Created up front so the result paths built below point into it.
        if(!outputDir.exists()) { outputDir.mkdirs(); }
        
        for (int i=0; i<inputArray.length; i++) {
            // The project file is rechecked for each input, so a missing project skips every file
            // and reports each one.
            File projectFile = new File(project);
            if(projectFile.exists()){
                File inputFile = new File(inputArray[i]);
                    
                String[] args = new String[3];
                    
                args[0] = "-project=" + projectFile.getAbsolutePath();
                args[1] = "-input="+ inputFile.getAbsolutePath();
                // The input's file name gets .result appended; for example, input data/In1.xml
                // with resultDir out gives out/In1.xml.result.
                args[2] = "-result=" + resultDir + "/"
                    + inputFile.getName() + ".result";
                    
                int transformRc = ft.runTransform(args);

                if(transformRc == 0)  transformCount++;
                else  rc += transformRc;
            }
            else{
                System.err.println("Project file not found: " + projectFile.getAbsolutePath()); 
                // Assigned rather than added, which discards any sum of return codes so far.
                rc = 3;                
            }
        }
        return rc;
    }
    
    public int getTransformCount(){ return transformCount; }

    public static void main (String[] args) {
        if(args.length>2){
            String project = args[0];
            String inputFilter =  args[1];
            
            int inputCount = args.length -2;
            String[] inputArray = new String[inputCount];
            // Copies args[1] through args[length-2]; for example, for P a b out, inputCount is 2
            // and inputArray is {a, b}.
            System.arraycopy(args, 1, inputArray, 0, inputCount);
            
            String outputDir = args[args.length -1];            
            long start = System.currentTimeMillis();            
            
            //Run the transform
            BatchFileTransform bft = new BatchFileTransform();
            int rc = bft.run(project, inputArray, outputDir);

            // Elapsed milliseconds divided by 1000 as a float; for example, 2500 ms prints 2.5
            // seconds.
            float batchTime = (System.currentTimeMillis() - start)/(float)1000;
            System.out.println("Transform count: " + bft.getTransformCount()
                               + " transformations");
            System.out.println("Total batch time: " + batchTime + " seconds");

            if (rc != 0) {System.out.println("Transformation errors were found");}
        }
        else usage();
    }

    public static void usage() {
        System.out.println("Usage: BatchFileTransform <project> <input1> <input2> ... <input3> <resultDir>");
        System.out.println("project \t- the GoXML project filename");
        System.out.println("inputfiles \t- the list of input files separated by a space");
        System.out.println("resultDir \t- the directory to where to save transformation results to");
        System.out.println("Example: BatchFileTransform \"samples/xml/XML to XML.mgp\" "
                           + "samples/xml/In*.xml samples/xml/output");
        System.out.println("\nBatchFileTransform returned with exit code: 3");
        // Ends the JVM with status 3, the same code run returns when the project file is missing.
        System.exit(3);
    }
}
