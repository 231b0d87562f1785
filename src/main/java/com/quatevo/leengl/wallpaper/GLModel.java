package com.quatevo.leengl.wallpaper;

import android.opengl.ETC1;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.quatevo.leengl.util.Tuple;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A textured model drawn with one GL program. Each vertex of createVertices() holds twelve floats:
 * xyz and a pad, rgba, then uv and two pads. Textures are ETC1 .pkm files read from the assets.
 * Every GL call must run on the view's GL thread.
 */
public abstract class GLModel {
	private static final int FLOATS_PER_VERTEX = 12;
	private static final int STRIDE = FLOATS_PER_VERTEX * 4;

	protected final GLSurfaceView view;
	/** Width and height, set by createVertices. */
	protected Tuple size;
	private FloatBuffer vertexBuffer;
	private int vertexCount;
	private int program;
	private int[] textures;
	private final float[] modelMatrix = new float[16];
	private final float[] mvpMatrix = new float[16];
	private float[] viewMatrix;
	private float[] projectionMatrix;

	public GLModel(GLSurfaceView view) {
		this.view = view;
		Matrix.setIdentityM(modelMatrix, 0);
	}

	protected abstract float[] createVertices();

	public void createVertexBuffer() {
		float[] vertices = createVertices();
		vertexCount = vertices.length / FLOATS_PER_VERTEX;
		vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		vertexBuffer.put(vertices).position(0);
	}

	/**
	 * Replaces the textures with the given asset files, in texture unit order.
	 */
	public void loadTextures(String... files) {
		deleteTextures();
		int[] ids = new int[files.length];
		GLES20.glGenTextures(ids.length, ids, 0);
		try {
			for (int i = 0; i < files.length; i++) {
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[i]);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
				uploadPkm(files[i]);
			}
			textures = ids;
		} catch (IOException e) {
			// A missing or broken file leaves the model unloaded.
			GLES20.glDeleteTextures(ids.length, ids, 0);
		}
	}

	/**
	 * Reads a PKM file: "PKM 10", the format, then the padded and the real width and height as
	 * big-endian shorts, followed by the ETC1 blocks of the padded size.
	 */
	private void uploadPkm(String file) throws IOException {
		try (DataInputStream in = new DataInputStream(view.getContext().getAssets().open(file))) {
			byte[] magic = new byte[6];
			in.readFully(magic);
			if (!new String(magic, "US-ASCII").equals("PKM 10")) {
				throw new IOException("Not a PKM 10 file: " + file);
			}
			in.readUnsignedShort();
			int paddedWidth = in.readUnsignedShort();
			int paddedHeight = in.readUnsignedShort();
			int width = in.readUnsignedShort();
			int height = in.readUnsignedShort();
			byte[] data = new byte[(paddedWidth / 4) * (paddedHeight / 4) * 8];
			in.readFully(data);
			ByteBuffer buffer = ByteBuffer.allocateDirect(data.length).order(ByteOrder.nativeOrder());
			buffer.put(data).position(0);
			GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, 0, ETC1.ETC1_RGB8_OES, width, height, 0, data.length, buffer);
		}
	}

	public void deleteTextures() {
		if (textures != null) {
			GLES20.glDeleteTextures(textures.length, textures, 0);
			textures = null;
		}
	}

	public void release() {
		deleteTextures();
		vertexBuffer = null;
	}

	public boolean isLoaded() {
		return textures != null;
	}

	/**
	 * How many of the loaded textures draw() binds; one unless a subclass uses more.
	 */
	protected int getTextureCount() {
		return 1;
	}

	public void draw() {
		GLES20.glUseProgram(program);
		Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0);
		Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix, 0);
		GLES20.glUniformMatrix4fv(getUniformLocation("u_MVPMatrix"), 1, false, mvpMatrix, 0);

		for (int i = 0; textures != null && i < Math.min(getTextureCount(), textures.length); i++) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
			GLES20.glUniform1i(getUniformLocation("u_Texture" + i), i);
		}

		bindAttribute("a_Position", 3, 0);
		bindAttribute("a_Color", 4, 4);
		bindAttribute("a_TexCoordinate", 2, 8);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
	}

	private void bindAttribute(String name, int size, int offset) {
		int location = GLES20.glGetAttribLocation(program, name);
		if (location < 0) {
			return;
		}
		vertexBuffer.position(offset);
		GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, STRIDE, vertexBuffer);
		GLES20.glEnableVertexAttribArray(location);
	}

	public int getUniformLocation(String uniform) {
		return GLES20.glGetUniformLocation(program, uniform);
	}

	public void setProgram(int program) {
		this.program = program;
	}

	public void setViewMatrix(float[] matrix) {
		viewMatrix = matrix;
	}

	public void setProjectionMatrix(float[] matrix) {
		projectionMatrix = matrix;
	}

	public void resetModelMatrix() {
		Matrix.setIdentityM(modelMatrix, 0);
	}

	public void translate(float x, float y, float z) {
		Matrix.translateM(modelMatrix, 0, x, y, z);
	}

	public float[] getModelMatrix() {
		return modelMatrix;
	}

	public Tuple getSize() {
		return size;
	}
}
