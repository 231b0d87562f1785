#version 100
uniform mat4 u_MVPMatrix;
attribute vec4 a_Position;
attribute vec2 a_TexCoordinate;
varying vec2 v_TexCoordinate;
// Position in the quad's own frame, where the line offsets and drop centres are given.
varying vec2 v_Position;

void main() {
	v_TexCoordinate = a_TexCoordinate;
	v_Position = a_Position.xy;
	gl_Position = u_MVPMatrix * a_Position;
}
