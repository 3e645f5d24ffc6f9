// Stand-in for the OS this app was written for: that OS adds key-mapping members to the Android
// framework which stock Android lacks. This program copies Robolectric's android-all jar and adds
// them with ASM: Resources.getRealDisplayMetrics() (returns getDisplayMetrics()), and as abstract
// methods IWindowManager.setKeyMappingInfos(List), IWindowManager.setJoystickLimitValue(int, int),
// IActivityManager.getRealScreenSize() and IActivityManager.isNavigationBarShown().
// Usage: java -cp asm.jar PatchAndroidAll.java <android-all.jar> <patched.jar>
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class PatchAndroidAll {
    private static final String[] EXCEPTIONS = {"android/os/RemoteException"};

    public static void main(String[] args) throws Exception {
        File in = new File(args[0]);
        File out = new File(args[1]);
        if (out.exists() && out.lastModified() >= in.lastModified()) {
            return;
        }
        out.getParentFile().mkdirs();
        File tmp = new File(out.getPath() + ".tmp");
        try (ZipFile zip = new ZipFile(in);
             ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(tmp))) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                byte[] data;
                try (InputStream is = zip.getInputStream(entry)) {
                    data = is.readAllBytes();
                }
                data = patch(entry.getName(), data);
                zos.putNextEntry(new ZipEntry(entry.getName()));
                zos.write(data);
                zos.closeEntry();
            }
        }
        if (!tmp.renameTo(out)) {
            throw new IllegalStateException("cannot write " + out);
        }
    }

    private static byte[] patch(String name, byte[] data) {
        switch (name) {
            case "android/content/res/Resources.class":
                return addMethods(data, cw -> {
                    MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PUBLIC, "getRealDisplayMetrics",
                            "()Landroid/util/DisplayMetrics;", null, null);
                    mv.visitCode();
                    mv.visitVarInsn(Opcodes.ALOAD, 0);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "android/content/res/Resources",
                            "getDisplayMetrics", "()Landroid/util/DisplayMetrics;", false);
                    mv.visitInsn(Opcodes.ARETURN);
                    mv.visitMaxs(1, 1);
                    mv.visitEnd();
                });
            case "android/view/IWindowManager.class":
                return addMethods(data, cw -> {
                    abstractMethod(cw, "setKeyMappingInfos", "(Ljava/util/List;)V");
                    abstractMethod(cw, "setJoystickLimitValue", "(II)V");
                });
            case "android/app/IActivityManager.class":
                return addMethods(data, cw -> {
                    abstractMethod(cw, "getRealScreenSize", "()[I");
                    abstractMethod(cw, "isNavigationBarShown", "()Z");
                });
            default:
                return data;
        }
    }

    private static void abstractMethod(ClassVisitor cv, String name, String desc) {
        cv.visitMethod(Opcodes.ACC_PUBLIC | Opcodes.ACC_ABSTRACT, name, desc, null, EXCEPTIONS).visitEnd();
    }

    private static byte[] addMethods(byte[] data, java.util.function.Consumer<ClassVisitor> adder) {
        ClassReader reader = new ClassReader(data);
        ClassWriter writer = new ClassWriter(reader, 0);
        reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public void visitEnd() {
                adder.accept(cv);
                super.visitEnd();
            }
        }, 0);
        return writer.toByteArray();
    }
}
